// Stand-in for the Firebase KTX entry object (not served here).
package com.google.firebase.ktx

object Firebase
