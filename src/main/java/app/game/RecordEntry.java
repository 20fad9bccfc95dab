/*
 * Plain record of a name, score, timestamp and rank, with no behaviour.
 */
package app.game;

import java.util.Date;

public class RecordEntry {
	public String name;
	public int score;
	public Date timestamp;
	public int rank;
}
