package com.galtenex.msp;

import java.net.URI;
import java.util.Map;

/**
 * A service as the server describes it: a file casting service with its received files, or a
 * service of the service guide with its MPD URI, schedules and service areas. The names are keyed
 * by lower-case language.
 */
public class Service {
	private final String identifier;
	private final Map<String, String> names;
	private final String service_class;
	private final IContentFile[] content_files;
	private final URI mpd_uri;
	private final Schedule[] schedules;
	private final int[] sai_list;
	private final EServiceType type;

	public Service(String identifier, Map<String, String> names, String service_class,
			IContentFile[] content_files, EServiceType type) {
		this(identifier, names, service_class, content_files, null, null, null, type);
	}

	public Service(String identifier, Map<String, String> names, String service_class,
			URI mpd_uri, Schedule[] schedules, int[] sai_list, EServiceType type) {
		this(identifier, names, service_class, null, mpd_uri, schedules, sai_list, type);
	}

	private Service(String identifier, Map<String, String> names, String service_class,
			IContentFile[] content_files, URI mpd_uri, Schedule[] schedules, int[] sai_list, EServiceType type) {
		this.identifier = identifier;
		this.names = names;
		this.service_class = service_class;
		this.content_files = content_files;
		this.mpd_uri = mpd_uri;
		this.schedules = schedules;
		this.sai_list = sai_list;
		this.type = type;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Map<String, String> getNames() {
		return names;
	}

	public String getServiceClass() {
		return service_class;
	}

	public IContentFile[] getContentFiles() {
		return content_files;
	}

	public URI getMpdUri() {
		return mpd_uri;
	}

	public Schedule[] getSchedules() {
		return schedules;
	}

	public int[] getSaiList() {
		return sai_list;
	}

	public EServiceType getType() {
		return type;
	}
}
