package talvator.datasync;

import atak.core.fd;

/**
 * Action of a list item that can be opened to show its children
 */
public interface OpenAction extends fd {
}
