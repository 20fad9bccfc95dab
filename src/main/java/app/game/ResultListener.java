/*
 * Callback that receives a result list, a date, two flags and a text.
 */
package app.game;

import java.util.Date;
import java.util.List;

public interface ResultListener
{
	public void onResult(List list, Date date, boolean none, boolean owned, String text);
}
