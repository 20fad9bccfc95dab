/*
 * Plain mutable record of score, rank, name, label, token and the expiresAt Date.
 */
package settings;

import java.util.Date;

public final class RankRecord
{
    public int score;
    public CharSequence name;
    public CharSequence label;
    public int rank;
    public String token;
    public Date expiresAt;
}
