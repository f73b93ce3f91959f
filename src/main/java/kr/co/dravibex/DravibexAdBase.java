package kr.co.dravibex;

/**
 * Base of the Dravibex ad requesters.
 */
public abstract class DravibexAdBase {
}
