package holder

import java.lang.reflect.Method

import pax.util.MDBManager
import pax.util.MdbUtil

/// The loaded PAX MDB SDK: the manager and optional util instances and the
/// reflected methods that [io.vend.pax.ManagerMdbPort] calls by name.
class SdkBridge(
    val manager: MDBManager,
    val util: MdbUtil?,
    val methods: Map<String, Method>,
)
