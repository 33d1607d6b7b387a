% A field player's rules: action(X, Y, Decision), the first that applies wins.
% X, Y is the target cell. Shared helpers are in utilities.pl.

% Play waits for a restart: go to the restart place.
action(X, Y, move) :- \+ game(playing), !, restart_place(X, Y).

% With the ball: shoot when the goal is in reach, else pass forward, else run at the goal.
action(X, Y, shoot) :-
	player(P, has_ball, _, _), goal_centre(position(X, Y)),
	radius(R), distance(P, position(X, Y), D), D =< R, !.
action(X, Y, pass) :-
	player(P, has_ball, Team, _), goal_centre(Goal), distance(P, Goal, Own),
	nearest_teammate(Team, Goal, position(X, Y), D), D < Own, !.
action(X, Y, move) :- player(_, has_ball, _, _), !, goal_centre(position(X, Y)).

% Without the ball.
action(X, Y, take) :- player(_, no_ball, _, not_last_holder), ball_within(1, X, Y), !.
action(X, Y, move) :-
	player(_, no_ball, Team, _), ball(_, Holder), Holder \== Team, radius(R), ball_within(R, X, Y), !.
action(X, Y, move) :- player(_, no_ball, Team, _), ball(_, Team), !, attack_position(X, Y).
action(X, Y, move) :- player(_, no_ball, _, _), ball(_, none), !, reference_position(X, Y).
action(X, Y, move) :- player(_, no_ball, _, _), defense_position(X, Y).
