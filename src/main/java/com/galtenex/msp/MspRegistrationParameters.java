/*
 * Holds the registration identity in fields set once by the constructor, with getters and value
 * equality over all five fields.
 */
package com.galtenex.msp;

import java.net.URL;
import java.util.Arrays;
import java.util.Objects;

/**
 * The identity under which the application registers its user on the MSP server, and the
 * service classes it wants.
 */
public class MspRegistrationParameters {
	private final String user_identifier;
	private final String package_name;
	private final String signature_hash;
	private final URL asp_server_url;
	private final String[] service_class_types;

	/**
	 * The signature hash and ASP server URL are null here; called with no classes, the varargs
	 * array is empty, not null.
	 */
	public MspRegistrationParameters(String user_identifier, String package_name, String... service_class_types) {
		this(user_identifier, package_name, null, null, service_class_types);
	}

	public MspRegistrationParameters(String user_identifier, String package_name, String signature_hash,
			URL asp_server_url, String... service_class_types) {
		this.user_identifier = user_identifier;
		this.package_name = package_name;
		this.signature_hash = signature_hash;
		this.asp_server_url = asp_server_url;
		// The array is stored as given, not copied, so a caller that changes it later also changes
		// getServiceClassTypes, equals and hashCode.
		this.service_class_types = service_class_types;
	}

	public String getUserIdentifier() {
		return user_identifier;
	}

	public String getPackageName() {
		return package_name;
	}

	public String getSignatureHash() {
		return signature_hash;
	}

	public URL getAspServerUrl() {
		return asp_server_url;
	}

	public String[] getServiceClassTypes() {
		return service_class_types;
	}

	/**
	 * The ASP server URLs are compared as strings, so that no host name is resolved.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof MspRegistrationParameters))
			return false;
		MspRegistrationParameters p = (MspRegistrationParameters) o;
		// String.valueOf turns a null URL into "null", so two null ASP URLs compare equal.
		return Objects.equals(user_identifier, p.user_identifier)
			&& Objects.equals(package_name, p.package_name)
			&& Objects.equals(signature_hash, p.signature_hash)
			&& Objects.equals(String.valueOf(asp_server_url), String.valueOf(p.asp_server_url))
			&& Arrays.equals(service_class_types, p.service_class_types);
	}

	@Override
	public int hashCode() {
		// Built from the same string forms and array contents as equals, so equal objects hash
		// alike; Arrays.hashCode gives 0 for a null array.
		return Objects.hash(user_identifier, package_name, signature_hash, String.valueOf(asp_server_url))
			* 31 + Arrays.hashCode(service_class_types);
	}
}
