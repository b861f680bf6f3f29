package app.session;

/**
 * Stand-in for the tracker SDK's session record (app.session.SessionDto, not in the tree).
 * TrackerManagerHelper only keeps and prints it, so it carries no members.
 */
public class SessionDto {
}
