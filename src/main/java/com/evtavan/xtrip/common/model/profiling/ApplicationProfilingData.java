/*
 * Holds one application's id, description and profiler state, and carries them through both Java
 * serialization and the XSerializable XML form. toXML writes the three values under the element
 * names that fromXML reads back.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.Serializable;

import org.w3c.dom.Element;

public class ApplicationProfilingData implements Serializable, XSerializable {

	private static final long serialVersionUID = -908907510443605669L;

	private ProfilerState profilerState;

	private String applicationId;

	private String applicationDescription;

	@Override
	public void toXML(Element elm) throws Exception {
		XHelper.writeString(elm, "applicationId", applicationId);
		XHelper.writeString(elm, "applicationDescription", applicationDescription, true);
		XHelper.writeObject(elm, "profilerState", profilerState);
	}

	@Override
	public void fromXML(Element elm) throws Exception {
		applicationId = XHelper.readString(elm, "applicationId");
		applicationDescription = XHelper.readString(elm, "applicationDescription");
		// When the XML has no profilerState, a fresh ProfilerState is used instead, so
		// getProfilerState returns non-null right after fromXML.
		profilerState = (ProfilerState) XHelper.readObject(elm, "profilerState");
		if (profilerState == null) {
			profilerState = new ProfilerState();
		}
	}

	public String getApplicationId() {
		return applicationId;
	}

	public ProfilerState getProfilerState() {
		return profilerState;
	}

	public String getApplicationDescription() {
		return applicationDescription;
	}

	public void setApplicationId(String value) {
		this.applicationId = value;
	}

	public void setProfilerState(ProfilerState value) {
		this.profilerState = value;
	}

	public void setApplicationDescription(String value) {
		this.applicationDescription = value;
	}

}
