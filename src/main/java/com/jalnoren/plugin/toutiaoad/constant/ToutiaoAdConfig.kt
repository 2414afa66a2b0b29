/*
 * Holds string constants for ad placement names and a banner identifier.
 */
package com.jalnoren.plugin.toutiaoad.constant

object ToutiaoAdConfig {

    const val placementA54 = "A54"
    const val placementA55 = "A55"
    const val placementA55Second = "A55_2"
    const val placementA55Third = "A55_3"
    const val placementA55Fourth = "A55_4"
    const val bannerBasisId = "TT_Banner_Basis"


}
