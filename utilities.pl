% What the field player's rules (actions.pl) and the goalkeeper's (keeper.pl) share.

% Facts that a STATUS may leave out: a missing one fails instead of raising.
:- dynamic game/1, event/1, radius/1, nearby_player/3, goal_position/2,
	starting_position/2, defense_position/2, attack_position/2, reference_position/2,
	goal_kick_position/2, corner_kick_position/2, penalty_kick_position/2.

% distance(+Position1, +Position2, -D): D cells between them, max(|dx|, |dy|).
distance(position(X1, Y1), position(X2, Y2), D) :-
	D is max(abs(X1 - X2), abs(Y1 - Y2)).

% goal_centre(-Position): the midpoint of the posts of the goal the team attacks.
goal_centre(position(X, Y)) :-
	goal_position(position(X1, Y1), position(X2, Y2)),
	X is (X1 + X2) // 2,
	Y is (Y1 + Y2) // 2.

% restart_place(-X, -Y): where to stand while play waits for a restart.
restart_place(X, Y) :- event(goal_kick), goal_kick_position(X, Y), !.
restart_place(X, Y) :- event(corner_kick), corner_kick_position(X, Y), !.
restart_place(X, Y) :- event(penalty_kick), penalty_kick_position(X, Y), !.
restart_place(X, Y) :- starting_position(X, Y).

% ball_within(+Reach, -X, -Y): the ball is at X, Y, at most Reach cells from the player.
ball_within(Reach, X, Y) :-
	player(P, _, _, _), ball(position(X, Y), _),
	distance(P, position(X, Y), D), D =< Reach.

% nearest_teammate(+Team, +To, -Position, -D): the nearby player of Team nearest to To, D cells away.
nearest_teammate(Team, To, Position, D) :-
	findall(D1-P, (nearby_player(P, _, Team), distance(P, To, D1)), Mates),
	msort(Mates, [D-Position|_]).
