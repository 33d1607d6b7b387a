% The goalkeeper's rules: action(X, Y, Decision), the first that applies wins.
% X, Y is the target cell. Shared helpers are in utilities.pl.

% Play waits for a restart: go to the restart place.
action(X, Y, move) :- \+ game(playing), !, restart_place(X, Y).

% With the ball: pass to the nearest teammate, else clear it at the goal.
action(X, Y, pass) :- player(P, has_ball, Team, _), nearest_teammate(Team, P, position(X, Y), _), !.
action(X, Y, shoot) :- player(_, has_ball, _, _), !, goal_centre(position(X, Y)).

% Without the ball.
action(X, Y, catch) :- player(_, no_ball, _, not_last_holder), ball_within(1, X, Y), !.
action(X, Y, move) :- player(_, no_ball, _, _), radius(R), ball_within(R, X, Y), !.
action(X, Y, move) :- player(_, no_ball, _, _), starting_position(X, Y).
