/*
 * Marker subtype of FailureMessage for server-side failures; it adds no members.
 */
package shz.msg;

public interface ServerFailureMessage extends FailureMessage {
}
