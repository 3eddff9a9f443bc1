/*
 * Declares a contract that hands out successive identifiers via next() and maps any identifier to
 * a result via analyze.
 */
package shz;

public interface IdProducer<ID, R> {
	ID next();

	R analyze(ID id);
}
