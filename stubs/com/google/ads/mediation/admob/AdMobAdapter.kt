// Stand-in for the ads SDK's own mediation adapter class (com.google.ads.mediation.admob), named as the key of request extras.
package com.google.ads.mediation.admob

class AdMobAdapter
