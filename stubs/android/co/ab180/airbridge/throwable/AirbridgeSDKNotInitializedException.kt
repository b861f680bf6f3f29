// Stand-in for the attribution SDK's "not initialised" error (not served).
package co.ab180.airbridge.throwable

class AirbridgeSDKNotInitializedException : IllegalStateException("Airbridge SDK is not initialized: call Airbridge.init first")
