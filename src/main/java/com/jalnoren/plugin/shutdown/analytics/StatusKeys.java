package com.jalnoren.plugin.shutdown.analytics;

/**
 * 描    述：状态Id配置表
 */
public interface StatusKeys {
    /**
     * Status ids are opaque keys compared by the analytics backend; values must stay unchanged.
     */
    String dataReadyId = "7464067C453F12E0326493C4F7D37F40";
    String dataSentId = "9614012520C7DF0539FA9A8335BE7F31";

    /**
     * The simple and full step ids are the ones ShutdownAnalytics puts into eventId of each track
     * record, one per step.
     */
    String simpleStepOneId = "49B876962525378BA25379F88EF48708";
    String jumpOpenId = "1ec6579cd39048719bab649e3dfd2e93";
    String simpleStepTwoId = "81AF1E18CC9868F5BF6958F135598538";

    String fullStepOneId = "aeb35d2b061641c58cd7ae90d5d09b85";
    String retryId = "6CA6572F50140D99ADC72C5A5BB838B7";
    String loadStartId = "a987a02a4d1f484d822ce6ddd59b39f9";
    String fullStepTwoId = "ce0cb2ba893141279cfd1b2037759d8f";
    String resultId = "B1CA7D67729FB6CBF41DFC0D42D524DF";
    String fullStepThreeId = "6d892f1805c24e87b1c2874fe9e11812";
    String closeId = "B31831BAB1CD0EA81E12D71A12B7FC59";
    String fullStepFourId = "0ac06b84f9db40af997102c13e6d0902";
    String finishId = "2FC9476BFA62A16B52704E7D581EFE96";
}
