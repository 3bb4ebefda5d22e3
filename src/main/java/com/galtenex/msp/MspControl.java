/*
 * Gives access to each MSP module interface, which subclasses supply, plus a static helper that
 * derives registration parameters without some service classes.
 */
package com.galtenex.msp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MSP library: one interface per module.
 */
public abstract class MspControl {
	public abstract IMspEngine getEngineInterface();

	public abstract IMspLiveManager getLiveManagerInterface();

	public abstract IMspFileCastingManager getFileCastingManagerInterface();

	public abstract IMspAcquisition getAcquisitionInterface();

	public abstract IMspEsgManager getEsgManagerInterface();

	public abstract IMspStreamingManager getStreamingManagerInterface();

	public abstract IMsp3gppStreamingManager get3gppStreamingManagerInterface();

	/**
	 * @return a copy of the parameters without those service classes
	 */
	public static MspRegistrationParameters unregister(MspRegistrationParameters parameters, String... service_classes) {
		// A null class list counts as empty, so the result then holds a zero-length array rather
		// than null.
		List<String> classes = new ArrayList<String>();
		if (parameters.getServiceClassTypes() != null)
			classes.addAll(Arrays.asList(parameters.getServiceClassTypes()));
		// removeAll drops every occurrence: removing "a" from {"a","b","a"} leaves {"b"}, and
		// classes that are not present are ignored.
		classes.removeAll(Arrays.asList(service_classes));
		return new MspRegistrationParameters(parameters.getUserIdentifier(), parameters.getPackageName(),
			parameters.getSignatureHash(), parameters.getAspServerUrl(), classes.toArray(new String[classes.size()]));
	}
}
