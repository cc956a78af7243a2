// Stand-in for the barcode SDK's licence state as the SDK reports it.
package io.gallero.sap

enum class Status { StatusTrial, StatusTrialExpired, StatusInvalid, StatusNotInitialized }

class SdkLicenseInfo(val isValid: Boolean, val status: Status, val licenseStatusMessage: String?)
