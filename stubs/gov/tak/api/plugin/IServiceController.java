// Stand-in for the host map application (not part of the plug-in): gives a plug-in the host's services.
package gov.tak.api.plugin;

public interface IServiceController {

    /** The host's service of that type, or null. */
    <T> T getService(Class<T> type);
}
