package talvator.datasync;

/**
 * XML "details" element of a creator block
 */
public class CreatorDetails {
}
