/*
 * Plain holder for a result code, its text and a success flag.
 */
package app.model;

public class ResultInfo
{
    public int resultCode;
    public String resultText;
    public boolean succeeded;
}
