/*
 * Sends an unmapping request from its constructor, picking the form fields from the given Mapping
 * and parsing the reply into UnMap for a Util.UnMappingEvent listener. Mob push mappings decode
 * the reply as UTF-8 and choose fields by mode; other mappings use GB2312 and the mapping ID.
 */
package com.belsato.own.net;

import com.belsato.own.app.Power;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.net.UnMap;
import com.belsato.own.net.base.BasePostNet;

public final class UnMappingNet extends BasePostNet<UnMap> {

	public UnMappingNet(Mapping map) {

		super(Power.Url.UNMAPPING_MOB, UnMap.class, new Util.UnMappingEvent(map), null);
		if(map.getMob()){
			LogBox.v("-----新推送>"+Power.Url.UNMAPPING_MOB);
			charset = "UTF-8";
			// Mode 0 removes by mapping ID (mid), mode 1 by device (did), and mode 2 by friend and
			// device together; any other mode, or a blank required field, sends nothing.
			switch (map.getMode()) {
			case 0:
				if (!StringBox.isBlank(map.getMapping())) {
					LogBox.v("-----新推送UnMappingNet000000>");
					contents = new String[] { "ANDROID",
							map.getMapping() };
					params = new String[] { "platform",
							"mid"};
					onBegin();
				}

				break;
			case 1:
				if (!StringBox.isBlank(map.getDevice())) {
					LogBox.v("-----新推送UnMappingNet111111>");
					contents = new String[] { "ANDROID",
							map.getDevice() };
					params = new String[] { "platform",
							"did" };
					onBegin();
				}
				break;
			case 2:
				if (!StringBox.isBlank(map.getDevice())
						&& !StringBox.isBlank(map.getFriend())) {
					LogBox.v("-----新推送UnMappingNet22222222>");
					contents = new String[] { "ANDROID",
							map.getFriend(),
							map.getDevice()
							 };
					params = new String[] { "platform",
							 	"friendId",
							 	"did"};
					onBegin();
				}
				break;
			default:
				break;
			}
		}else{
			LogBox.v("-----旧推送0000>");
			if (!StringBox.isBlank(map.getMapping())) {
				LogBox.v("-----旧推送1111>");
				// charset is set before onBegin because the request is queued inside onBegin.
				charset = "GB2312";
				contents = new String[] { "ANDROID",
						map.getMapping() };
				params = new String[] { "platform",
						"mid"};
				onBegin();
			}
		}
	}
}
