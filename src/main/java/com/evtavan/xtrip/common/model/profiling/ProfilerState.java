/*
 * Serializable bundle of a ProfilingData and a RunningProcessesData, used to hand collected data
 * into a Profiler at construction and back out through getState(); it also writes and reads both
 * objects as XML under the "profilingData" and "processesData" elements.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.Serializable;

import org.w3c.dom.Element;

public class ProfilerState implements Serializable, XSerializable {

	private static final long serialVersionUID = 8477580897615701316L;

	/**
	 * Both fields start as empty objects so a new state can be passed to a Profiler directly.
	 */
	private ProfilingData profilingData=new ProfilingData();

	private RunningProcessesData processesData=new RunningProcessesData();

	public ProfilingData getProfilingData() {
		return profilingData;
	}

	public void setProfilingData(ProfilingData profilingDataValue) {
		profilingData = profilingDataValue;
	}

	public RunningProcessesData getRunningProcessesData() {
		return processesData;
	}

	public void setRunningProcessesData(RunningProcessesData tasksDataValue) {
		processesData = tasksDataValue;
	}

	@Override
	public void toXML(Element elm) throws Exception {
		XHelper.writeObject(elm,"profilingData",profilingData);
		XHelper.writeObject(elm,"processesData",processesData);

	}

	@Override
	public void fromXML(Element elm) throws Exception {
		profilingData=(ProfilingData) XHelper.readObject(elm,"profilingData");
		// A missing element leaves the field null, so it is replaced with an empty object to keep
		// the getters non-null.
		if(profilingData==null)
			profilingData=new ProfilingData();
		processesData=(RunningProcessesData) XHelper.readObject(elm,"processesData");
		if(processesData==null)
			processesData=new RunningProcessesData();
	}


}
