package device

import com.connectsdk.device.ConnectableDevice

/**
 * Where the player sends its media instead of playing it itself.
 */
sealed class CastTarget

/**
 * A DLNA/smart TV found by Connect SDK.
 */
class ConnectSdkTarget(val device: ConnectableDevice) : CastTarget()

/**
 * The Chromecast of the current Cast session.
 */
object GoogleCastTarget : CastTarget()
