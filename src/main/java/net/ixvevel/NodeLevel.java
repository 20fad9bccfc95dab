/*
 * Two levels, ROOT and NODE, passed to ByteStream.readInto with the buffer.
 */
package net.ixvevel;

public enum NodeLevel {
	ROOT,
	NODE
}
