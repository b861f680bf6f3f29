// Stand-in for the attribution SDK's SDK-info provider (not served): the app token of the config.
package co.ab180.airbridge.internal.provider

class SdkInfo(val sdkToken: String?)
