/*
 * Tracks running task descriptions keyed by uid in a map that also serves as the lock for every
 * method except fromXML. Tasks are added, removed and have their progress updated through
 * package-level methods, while getAllTasks gives callers a copy. toXML writes each entry as a
 * processes/item element whose itemId attribute holds the map key, and fromXML reads such items
 * back under the same key.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class RunningProcessesData implements Serializable, XSerializable {
	private static final long serialVersionUID = -5129173039285372572L;
	/**
	 * Final so that synchronizing on it always uses the same monitor.
	 */
	private final Map<String, RunningProcessDescription> processes = new HashMap<String, RunningProcessDescription>();

	/**
	 * A null task is ignored, and a task whose uid is already present replaces the earlier entry.
	 */
	void addTask(RunningProcessDescription task) {
		if (task == null)
			return;
		synchronized (processes) {
			processes.put(task.getUid(), task);
		}
	}

	void removeTask(String taskUid) {
		if (taskUid == null)
			return;
		synchronized (processes) {
			processes.remove(taskUid);
		}
	}

	public Collection<RunningProcessDescription> getAllTasks() {
		synchronized (processes) {
			// Returns a read-only snapshot taken under this lock, so callers may iterate it
			// while other threads modify the map.
			return Collections.unmodifiableCollection(new ArrayList<RunningProcessDescription>(processes.values()));
		}
	}

	/**
	 * An unknown uid is silently ignored; holding the lock keeps a concurrent removeTask from
	 * running between the lookup and the update.
	 */
	void updateTaskProgress(String taskUid, byte progress) {
		synchronized (processes) {
			RunningProcessDescription task = processes.get(taskUid);
			if (task != null) {
				task.setProgress(progress);
			}
		}
	}

	@Override
	public void toXML(Element elm) throws Exception {
		// Iterates while holding the map lock.
		synchronized (processes) {
			for (Map.Entry<String, RunningProcessDescription> entry : processes.entrySet()) {
				Element item = XHelper.writeObject(elm, "processes/item", entry.getValue());
				item.setAttribute("itemId", entry.getKey());
			}
		}
	}

	@Override
	public void fromXML(Element elm) throws Exception {
		// Existing entries are not cleared first, so items with a matching itemId overwrite them
		// and items that read back as null are skipped.
		for (Element itemElm : XmlUtil.getElements(elm, "processes/item")) {
			RunningProcessDescription item = (RunningProcessDescription) XHelper.readObject(itemElm, ".");
			if (item != null) {
				processes.put(itemElm.getAttribute("itemId"), item);
			}
		}
	}

}
