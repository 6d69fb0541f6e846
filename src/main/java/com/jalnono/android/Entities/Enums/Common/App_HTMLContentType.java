/*
 * Enum of six HTML content types, from PrivacyPolicy to BatteryOptimizationHelp.
 */
package com.jalnono.android.Entities.Enums.Common;

public enum App_HTMLContentType
{
    PrivacyPolicy,
    Terms,
    FAQ,
    ThirdPartLicense,
    WhatsNew,
    BatteryOptimizationHelp,
}
