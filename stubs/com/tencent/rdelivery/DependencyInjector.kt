// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery

import com.tencent.raft.standard.net.IRNetwork
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.raft.standard.task.IRTask

/** What the host app hands the SDK: storage, threads and network. */
class DependencyInjector(
    val storageFactory: IRStorage.IRStorageFactory,
    val taskInterface: IRTask,
    val netInterface: IRNetwork
)
