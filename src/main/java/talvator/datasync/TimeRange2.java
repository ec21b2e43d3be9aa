package talvator.datasync;

import org.simpleframework.xml.Attribute;

/**
 * This class records a start and end time
 */
public class TimeRange2 {
	/**
	 * The start time. Required.
	 */
	@Attribute(name="start", required=true)
	public long start;

	/**
	 * The end time. Required.
	 */
	@Attribute(name="end", required=true)
	public long end;
}
