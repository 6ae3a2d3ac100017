package com.nx.isuzu.fragment.main

import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.utils.isNullOrEmpty
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteControlEvent
import org.json.JSONObject

class FirstFragment : BaseLazyFragment() {
    private var blueCmd: Boolean = false
    private var funList: MutableList<CmdListData> = mutableListOf()
    private var airList: MutableList<CmdListData> = mutableListOf()

    // Reads the current heating / ventilation level for the given command from the real-time group "2004".
    fun checkStatus(cmdData: CmdListData): RemoteControlEvent? {
        // Only the first match is returned. The result is null if group "2004" or item "2004027"
        // is absent, or if the code is none of the five below.
        DataManager.carRealTimeBean?.groupItems?.forEach {
            if ("2004" == it.groupCode) {
                it.items?.forEach {
                    if ("2004027" == it.code) {
                        // org.json throws JSONException if this value is not a JSON object.
                        val obj = JSONObject(ISuZuUtils.getValue("2004027"))
                        if ("00044" == cmdData.cmdCode){
                            val level = obj.optString("方向盘加热状态")
                            // optString gives "" for a missing key, so isClose is then false. It
                            // is true only for the listed levels: two for the steering wheel,
                            // three for each seat.
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level)
                            return RemoteControlEvent("00044", isClose, level)
                        }
                        if ("00034" == cmdData.cmdCode){
                            val level = obj.optString("主驾座椅通风档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00034", isClose, level)
                        }
                        if ("00039" == cmdData.cmdCode){
                            val level = obj.optString("副驾座椅通风档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00039", isClose, level)
                        }
                        if ("00024" == cmdData.cmdCode){
                            val level = obj.optString("主驾座椅加热档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00024", isClose, level)
                        }
                        if ("00029" == cmdData.cmdCode){
                            val level = obj.optString("副驾座椅加热档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00029", isClose, level)
                        }
                    }
                }
            }
        }
        return null
    }



    // Sorts a command into the function list or the air list; level commands become children of their parent entry.
    fun cmdHasPermission(cmdData: CmdListData?) {
        // "11103" goes to funList in both modes, while the other codes depend on blueCmd. A null
        // cmdData or an unlisted code matches no branch and changes nothing.
        if (blueCmd) {
            when (cmdData?.cmdCode) {
                "11100" -> {
                    funList.add(cmdData)
                }

                "11101" -> {
                    funList.add(cmdData)
                }

                "11102" -> {
                    funList.add(cmdData)
                }

                "11103" -> {
                    funList.add(cmdData)
                }

                "11104" -> {
                    funList.add(cmdData)
                }

                "11105" -> {
                    funList.add(cmdData)
                }
            }
        } else {
            when (cmdData?.cmdCode) {
                "00000" -> {
                    funList.add(cmdData)
                }

                "00001" -> {
                    funList.add(cmdData)
                }

                "00002" -> {
                    funList.add(cmdData)
                }

                "00005" -> {
                    funList.add(cmdData)
                }

                "00015" -> {
                    funList.add(cmdData)
                }

                "11103" -> {
                    funList.add(cmdData)
                }
            }
        }
        // Nothing here checks for duplicates, so calling again with the same command lists it
        // twice.
        when (cmdData?.cmdCode) {
            "00006" -> {
                airList.add(cmdData)
            }

            "00016" -> {
                airList.add(cmdData)
            }

            "00017" -> {
                airList.add(cmdData)
            }

            "00018" -> {
                airList.add(cmdData)
            }

            "00019" -> {
                airList.add(cmdData)
            }

            "00024" -> {
                airList.add(cmdData)
            }

            "00029" -> {
                airList.add(cmdData)
            }

            "00034" -> {
                airList.add(cmdData)
            }

            "00039" -> {
                airList.add(cmdData)
            }

            "00044" -> {
                airList.add(cmdData)
            }
        }
        // Levels 00045–00047 are children of 00044. If 00044 has not been seen yet, a placeholder
        // parent is created for them.
        when (cmdData?.cmdCode) {
            "00045","00046","00047" -> {
                if (airList.filter {  it.cmdCode == "00044" }.isNullOrEmpty()){
                    airList.add(CmdListData("55","方向盘加热","00044"))
                }
                // [0] takes the earliest entry with this code. If the real 00044 arrives after its
                // levels, it is appended as a second entry, and the children stay on the
                // placeholder.
                var target = airList.filter { it.cmdCode == "00044" }[0]
                // The parent's select and level are re-read from real-time data on every child. A
                // null event keeps the previous values.
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                // cmdData is non-null here, since its cmdCode matched this branch. contains uses
                // equals, so a repeated level is kept once.
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00035","00036","00037","00038" -> {
                if (airList.filter {  it.cmdCode == "00034" }.isNullOrEmpty()){
                    airList.add(CmdListData("45","主驾座椅通风","00034"))
                }
                var target = airList.filter { it.cmdCode == "00034" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00040","00041","00042","00043" -> {
                if (airList.filter {  it.cmdCode == "00039" }.isNullOrEmpty()){
                    airList.add(CmdListData("50","副驾座椅通风","00039"))
                }
                var target = airList.filter { it.cmdCode == "00039" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00025","00026","00027","00028" -> {
                if (airList.filter {  it.cmdCode == "00024" }.isNullOrEmpty()){
                    airList.add(CmdListData("35","主驾座椅加热","00024"))
                }
                var target = airList.filter { it.cmdCode == "00024" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00030","00031","00032","00033" -> {
                if (airList.filter {  it.cmdCode == "00029" }.isNullOrEmpty()){
                    airList.add(CmdListData("40","副驾座椅加热","00029"))
                }
                var target = airList.filter { it.cmdCode == "00029" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
    }


}
