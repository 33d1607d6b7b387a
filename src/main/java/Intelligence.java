import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.jpl7.Compound;
import org.jpl7.PrologException;
import org.jpl7.Query;
import org.jpl7.Term;
import org.jpl7.Util;
import org.jpl7.Variable;

/**
 * Reads one player's STATUS file, loads the values into Prolog as facts, and writes the chosen
 * action to a DECISION file with the same player id.
 */
public class Intelligence {
	String game;
	String event;
	int radius;
	int position[] = new int[2];
	String possession;
	String team;
	int ball_position[] = new int[2];
	String team_possession;
	String last_ball_holder;
	
	/**
	 * Order matters: all facts are asserted before the rule files are consulted, so the rules see
	 * this turn's state. asserta puts each fact first, ahead of any older clause with the same
	 * name.
	 */
	public boolean loadFacts(int player_id) throws IOException {
		String actions_file = "actions.pl";
		String utilities_file = "utilities.pl";
		String keeper_file = "keeper.pl";
		String assert_prefix = "asserta(";
		boolean keeper = false;
		boolean last_holder = false;
		//Initialize STATUS Reader
		JsonReader reader = new JsonReader(new FileReader("STATUS " + player_id));
		// Keys may come in any order. ball and player are asserted only after the whole object is
		// read, because they combine several keys.
		reader.beginObject(); //Start STATUS reading OBJECT
		while (reader.hasNext()) {
			String name = reader.nextName(); //Get name of status
			if (name.equals("game")) {
				game = reader.nextString();
				// The value is pasted into Prolog text unquoted, so it must be a valid atom or
				// number. A value like "Kick Off" or "Team" (capitalised) would fail to parse or
				// would become a variable.
				String query = assert_prefix + "game(" + game + "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("event")) {
				event = reader.nextString();
				String query = assert_prefix + "event(" + event + "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("radius")) {
				radius = reader.nextInt();
				String query = assert_prefix + "radius(" + radius + "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("position")) {
				reader.beginArray(); //Start position array
				int i = 0;
				while (reader.hasNext()) {
					// Only two slots exist. An array with more than two numbers throws
					// ArrayIndexOutOfBoundsException.
					position[i] = reader.nextInt();
					i++;
				}
				reader.endArray();
				continue;
			}
			else if (name.equals("possession")) {
				possession = reader.nextString();
				continue;
			}
			else if (name.equals("team")) {
				team = reader.nextString();
				continue;
			}
			else if (name.equals("ball_position")) {
				reader.beginArray();
				int i = 0;
				while (reader.hasNext()) {
					ball_position[i] = reader.nextInt();
					i++;
				}
				reader.endArray();
				continue;
			}
			else if (name.equals("team_possession")) {
				team_possession = reader.nextString();
				continue;
			}
			else if (name.equals("nearby")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginArray();
					// Each inner array must be [x, y, a, b] with two ints and then two strings.
					// The query string is closed only by element 3, so a shorter array leaves
					// unbalanced parentheses and textToTerm fails. Extra elements are never read,
					// so endArray then fails.
					String query = assert_prefix + "nearby_player(position("; //Reconstruct fact from JSON
					int j = 0;
					while (reader.hasNext()) {
						switch (j) {
							case 0:
								query += reader.nextInt() + ",";
								break;
							case 1:
								query += reader.nextInt() + "),";
								break;
							case 2:
								query += reader.nextString() + ",";
								break;
							case 3:
								query += reader.nextString() + "))";
								break;
						}
						j += 1;
					}
					reader.endArray();
					Term fact = Util.textToTerm(query); //Parse fact to term automatically
					Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
					q.hasSolution();
				}
				reader.endArray();
				continue;
			}
			else if (name.equals("goal_position")) {
				reader.beginArray();
				// Expects exactly four ints, e.g. [0,30,0,40] gives
				// goal_position(position(0,30),position(0,40)).
				String query = assert_prefix + "goal_position(position("; //Reconstruct fact goal_position(position(X,Y),position(X,Y))
				int i = 0;
				while (reader.hasNext()) {
					switch (i) {
						case 0:
							query += reader.nextInt() + ",";
							break;
						case 1:
							query += reader.nextInt() + "),position(";
							break;
						case 2:
							query += reader.nextInt() + ",";
							break;
						case 3:
							query += reader.nextInt() + ")))";
							break;
					}
					i += 1;
				}
				reader.endArray();
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("starting_position")) {
				reader.beginArray();
				// Takes any number of ints, e.g. [5,7] gives starting_position(5,7). An empty
				// array cuts off the "(" and gives "asserta(starting_position))", a different
				// fact.
				String query = assert_prefix + "starting_position("; //Reconstruct fact from JSON array
				while (reader.hasNext()) {
					query += reader.nextInt() + ",";
				}
				reader.endArray();
				query = query.substring(0, query.length() - 1); //Remove last , and add closing )
				query += "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("defense_position")) {
				reader.beginArray();
				String query = assert_prefix + "defense_position("; //Reconstruct fact from JSON array
				while (reader.hasNext()) {
					query += reader.nextInt() + ",";
				}
				reader.endArray();
				query = query.substring(0, query.length() - 1); //Remove last , and add closing )
				query += "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("attack_position")) {
				reader.beginArray();
				String query = assert_prefix + "attack_position("; //Reconstruct fact from JSON array
				while (reader.hasNext()) {
					query += reader.nextInt() + ",";
				}
				reader.endArray();
				query = query.substring(0, query.length() - 1); //Remove last , and add closing )
				query += "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("reference_position")) {
				reader.beginArray();
				String query = assert_prefix + "reference_position("; //Reconstruct fact from JSON array
				while (reader.hasNext()) {
					query += reader.nextInt() + ",";
				}
				reader.endArray();
				query = query.substring(0, query.length() - 1); //Remove last , and add closing )
				query += "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("goal_kick_position")) {
				reader.beginArray();
				String query = assert_prefix + "goal_kick_position("; //Reconstruct fact from JSON array
				while (reader.hasNext()) {
					query += reader.nextInt() + ",";
				}
				reader.endArray();
				query = query.substring(0, query.length() - 1); //Remove last , and add closing )
				query += "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("corner_kick_position")) {
				reader.beginArray();
				String query = assert_prefix + "corner_kick_position("; //Reconstruct fact from JSON array
				while (reader.hasNext()) {
					query += reader.nextInt() + ",";
				}
				reader.endArray();
				query = query.substring(0, query.length() - 1); //Remove last , and add closing )
				query += "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("penalty_kick_position")) {
				reader.beginArray();
				String query = assert_prefix + "penalty_kick_position("; //Reconstruct fact from JSON array
				while (reader.hasNext()) {
					query += reader.nextInt() + ",";
				}
				reader.endArray();
				query = query.substring(0, query.length() - 1); //Remove last , and add closing )
				query += "))";
				Term fact = Util.textToTerm(query); //Parse fact to term automatically
				Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
				q.hasSolution();
				continue;
			}
			else if (name.equals("goalkeeper")) {
				// Only the presence of the key counts. Its string value is read and thrown away.
				keeper = true;
				reader.nextString();
				continue;
			}
			else if (name.equals("last_holder")) {
				last_holder = true;
				reader.nextString();
				continue;
			}
			else {
				reader.skipValue(); //Skip this value if we are not interested in it...
			}
		}
		reader.endObject(); //End STATUS OBJECT
		reader.close();
		
		//Now assert ball, and player facts
		String query = assert_prefix + "ball(position(" + ball_position[0] + "," + ball_position[1] + "),"; //ball(position(X,Y),team_id).
		query += team_possession + "))";
		Term fact = Util.textToTerm(query); //Parse fact to term automatically
		Query q = new Query(fact); //Assert ::OUTSIDE:: prolog
		q.hasSolution();
		
		// Turns the presence flag into an atom, so the player fact always has four arguments.
		if(last_holder)
			last_ball_holder = "last_holder";
		else
			last_ball_holder = "not_last_holder";
		query = assert_prefix + "player(position(" + position[0] + "," + position[1] + ")," + possession + "," + team + "," + last_ball_holder + "))"; //player(position(X,Y),possession,team,last_holder).
		fact = Util.textToTerm(query); //Parse fact to term automatically
		q = new Query(fact); //Assert ::OUTSIDE:: prolog
		q.hasSolution();
		
		//Load proper file
		if(keeper) {
			// keeper.pl and the field-player actions.pl are never both loaded. utilities.pl is
			// consulted after either one.
			query = "consult('" + keeper_file + "'), consult('" + utilities_file + "')";
			fact = Util.textToTerm(query); //Parse goal to term automatically
			q = new Query(fact); //Consult goalkeeper rules
		}
		else {
			query = "consult('" + actions_file + "'), consult('" + utilities_file + "')";
			fact = Util.textToTerm(query); //Parse goal to term automatically
			q = new Query(fact); //Consult field player rules
		}
		q.hasSolution();
		
		return true;
	}
	
	public static void main(String [] args) {
		// The same id picks both "STATUS <id>" and "DECISION <id>". A missing or non-numeric
		// argument throws before anything is read.
		int player_id = Integer.parseInt(args[0]);
		Intelligence player = new Intelligence(); //Create intelligence
		try {
			player.loadFacts(player_id);

			//Prolog step
			Variable X = new Variable("X"); //Declare prolog variables
			Variable Y = new Variable("Y");
			Variable Decision = new Variable("Decision");
			Compound action = new Compound("action", new Term [] {X, Y, Decision});
			
			Query q = new Query(action); //New query
			// oneSolution returns null when action/3 has no solution. The listing below then
			// prints the database and the turn ends with no DECISION file.
			Map solution = q.oneSolution();
			
			//If no solutions listing
			if(q.hasSolution() == false) {
				q = new Query("listing");
				q.hasSolution();
				return;
			}
			
			//Form JSON with results
			JsonObject root = new JsonObject();
			
			// Bound terms are written out in their toString text form, not as JSON numbers.
			root.add("X", new JsonPrimitive(solution.get("X").toString()));
			root.add("Y", new JsonPrimitive(solution.get("Y").toString()));
			root.add("Decision", new JsonPrimitive(solution.get("Decision").toString()));
			
			Gson gson = new GsonBuilder().create();
			String output = gson.toJson(root);

			// Replaces any earlier decision file for this player.
			File f = new File("DECISION " + player_id);
			try (FileWriter writer = new FileWriter(f)) {
				writer.write(output);
			}
		} catch (FileNotFoundException f) {
			System.out.println("Actions or Status File Not Found!");
			f.printStackTrace();
		} catch (IOException io) {
			System.out.println("IO Exception!");
			io.printStackTrace();
		} catch (PrologException jpl) {
			System.out.println("Prolog Query Failed!");
			jpl.printStackTrace();
		}
	}
}
