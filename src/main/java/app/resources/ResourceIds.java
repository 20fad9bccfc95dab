/*
 * Holds four int resource identifiers as constants, each assigned once by the static initializer.
 */
package app.resources;

public final class ResourceIds {
	static {
		resIdFirst = 2131099834;
		resIdSecond = 2131099835;
		resIdThird = 2131099836;
		resIdFourth = 2131099837;		
	}
	public static final int resIdFirst;
	public static final int resIdSecond;
	public static final int resIdThird;
	public static final int resIdFourth;

}
