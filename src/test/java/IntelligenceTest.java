/*
 * Drives the Intelligence program end to end under JUnit. Each call of run fills a temporary
 * folder with the three Prolog rule files and a STATUS 7 JSON file, starts a separate JVM there
 * with argument 7, and returns its console output. decide then reads DECISION 7 back with single
 * quotes, so expected JSON can be written inline. playing, FIELD and KEEPER assemble the status
 * keys. The tests cover field-player and goalkeeper choices, restart placement, and the runs that
 * write no decision.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as the game does: one JVM per turn, in a folder that holds the rule files and
 * the turn's STATUS. Single quotes in the JSON below stand for double quotes.
 */
public class IntelligenceTest {
	/**
	 * Ends with a comma so playing can be appended; the goal lies on the line x = 0, between y 30
	 * and 40.
	 */
	static final String FIELD = "'radius':5,'team':'team1','position':[30,35],'goal_position':[0,30,0,40],"
			+ "'starting_position':[10,35],'attack_position':[20,35],'defense_position':[40,35],'reference_position':[30,20],";
	/**
	 * The keeper's goal is on x = 100, so its goal midpoint is (100,35).
	 */
	static final String KEEPER = "'goalkeeper':'yes','radius':5,'team':'team1','position':[1,35],'goal_position':[100,30,100,40],"
			+ "'starting_position':[1,35],";

	/**
	 * Each test gets a new folder, but repeated run calls within one test share it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs one turn on STATUS {keys} (none when null) and returns what the program printed. */
	String run(String keys) throws Exception {
		Path dir = folder.getRoot().toPath();
		// Path.of resolves against the test JVM's working directory, so the rule files must sit
		// there.
		for (String rules : new String[] {"actions.pl", "keeper.pl", "utilities.pl"})
			Files.copy(Path.of(rules), dir.resolve(rules), StandardCopyOption.REPLACE_EXISTING);
		// Clears a DECISION left by an earlier call in the same test, so assertions only see this
		// turn's file.
		Files.deleteIfExists(dir.resolve("DECISION 7"));
		// With null, no STATUS is written; one from an earlier call in the same test would stay in
		// place.
		if (keys != null)
			Files.writeString(dir.resolve("STATUS 7"), ("{" + keys + "}").replace('\'', '"'));
		// Starts the child with the same Java runtime as the test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The argument 7 matches the "STATUS 7" and "DECISION 7" file names used here.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("surefire.test.class.path"), "Intelligence", "7")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Reads all output before waitFor, so the child cannot stall on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	/** Runs one turn and returns the DECISION it wrote, with single quotes. */
	String decide(String keys) throws Exception {
		String out = run(keys);
		Path decision = folder.getRoot().toPath().resolve("DECISION 7");
		// On failure, the program's output becomes the assertion message.
		assertTrue(out, Files.exists(decision));
		return Files.readString(decision).replace('"', '\'');
	}

	String playing(String possession, String ball, String holder) {
		return "'game':'playing','possession':'" + possession + "','ball_position':" + ball + ",'team_possession':'" + holder + "'";
	}

	@Test
	public void fieldPlayersTurnWritesDecision() throws Exception {
		// (0,35) is the midpoint of goal_position [0,30,0,40].
		assertEquals("{'X':'0','Y':'35','Decision':'shoot'}",
				decide("'radius':5,'team':'team1','position':[3,33],'goal_position':[0,30,0,40]," + playing("has_ball", "[3,33]", "team1")));
	}

	@Test
	public void fieldPlayerWithBallPassesForwardOrRunsAtGoal() throws Exception {
		String mates = ",'nearby':[[25,30,'no_ball','team1'],[15,30,'no_ball','team2'],[20,30,'no_ball','team1'],[40,30,'no_ball','team1']]";
		// The pass goes to the team1 mate at x 20, closer to the goal than the one at 25; the
		// team2 player at 15 and the mate at 40 are passed over.
		assertEquals("{'X':'20','Y':'30','Decision':'pass'}", decide(FIELD + playing("has_ball", "[30,35]", "team1") + mates));
		assertEquals("{'X':'0','Y':'35','Decision':'move'}",
				decide(FIELD + playing("has_ball", "[30,35]", "team1") + ",'nearby':[[40,30,'no_ball','team1']]"));
	}

	@Test
	public void fieldPlayerWithoutBall() throws Exception {
		// The ball at (31,36) lies within radius 5 of (30,35) and is held by team2.
		assertEquals("{'X':'31','Y':'36','Decision':'take'}", decide(FIELD + playing("no_ball", "[31,36]", "team2")));
		assertEquals("{'X':'31','Y':'36','Decision':'move'}",
				decide(FIELD + playing("no_ball", "[31,36]", "team2") + ",'last_holder':'yes'"));
		// With team1 holding the ball, the player moves to attack_position; team2 gives
		// defense_position, and none gives reference_position.
		assertEquals("{'X':'20','Y':'35','Decision':'move'}", decide(FIELD + playing("no_ball", "[33,36]", "team1")));
		assertEquals("{'X':'40','Y':'35','Decision':'move'}", decide(FIELD + playing("no_ball", "[60,36]", "team2")));
		assertEquals("{'X':'30','Y':'20','Decision':'move'}", decide(FIELD + playing("no_ball", "[60,36]", "none")));
	}

	@Test
	public void restartPlace() throws Exception {
		String waiting = "'possession':'no_ball','ball_position':[0,0],'team_possession':'none',";
		assertEquals("{'X':'0','Y':'1','Decision':'move'}",
				decide(FIELD + waiting + "'game':'stopped','event':'corner_kick','corner_kick_position':[0,1]"));
		assertEquals("{'X':'10','Y':'35','Decision':'move'}", decide(FIELD + waiting + "'game':'stopped','event':'goal_kick'"));
	}

	@Test
	public void keepersTurnPassesToNearestTeammate() throws Exception {
		// From (1,35), the mate at (10,30) is about 10.3 away and the one at (20,30) about 19.6.
		assertEquals("{'X':'10','Y':'30','Decision':'pass'}", decide(KEEPER + playing("has_ball", "[1,35]", "team1")
				+ ",'nearby':[[20,30,'no_ball','team1'],[5,30,'no_ball','team2'],[10,30,'no_ball','team1']]"));
	}

	@Test
	public void keeperBranches() throws Exception {
		assertEquals("{'X':'100','Y':'35','Decision':'shoot'}", decide(KEEPER + playing("has_ball", "[1,35]", "team1")));
		assertEquals("{'X':'2','Y':'34','Decision':'catch'}", decide(KEEPER + playing("no_ball", "[2,34]", "team2")));
		// Distance about 4.1 gives move, while (2,34), about 1.4 away, gave catch.
		assertEquals("{'X':'5','Y':'34','Decision':'move'}", decide(KEEPER + playing("no_ball", "[5,34]", "team2")));
		assertEquals("{'X':'1','Y':'35','Decision':'move'}", decide(KEEPER + playing("no_ball", "[50,34]", "team2")));
	}

	@Test
	public void noActionPrintsListingAndWritesNoDecision() throws Exception {
		String out = run("'radius':5,'team':'team1','position':[30,35]," + playing("no_ball", "[60,36]", "none"));
		// Without goal_position, the program only prints the player fact it built.
		assertTrue(out, out.contains("player(position(30, 35), no_ball, team1, not_last_holder)."));
		assertFalse(out, out.contains("Exception"));
		assertFalse(Files.exists(folder.getRoot().toPath().resolve("DECISION 7")));
	}

	@Test
	public void errorsAreReported() throws Exception {
		// No STATUS is written, so the program reports the missing file.
		assertTrue(run(null).contains("Actions or Status File Not Found!"));
		assertTrue(run(FIELD + "'game':'Kick Off'").contains("Prolog Query Failed!"));
		assertFalse(Files.exists(folder.getRoot().toPath().resolve("DECISION 7")));
	}
}
