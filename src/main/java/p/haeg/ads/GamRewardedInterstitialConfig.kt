/*
 * Ad config for GAM rewarded interstitials, read under its own config id.
 */
package p.haeg.ads

import org.json.JSONObject

class GamRewardedInterstitialConfig(adMobObj: JSONObject?) :
    AdConfigProvider(adMobObj, AdSdkListenerKey.GAM_REWARDED_INTERSTITIAL_CID)
