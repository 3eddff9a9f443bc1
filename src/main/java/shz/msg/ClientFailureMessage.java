/*
 * Marker subtype of FailureMessage for client-side failures; it adds no members.
 */
package shz.msg;

public interface ClientFailureMessage extends FailureMessage {
}
