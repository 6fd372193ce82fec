// Stand-in for the Places SDK 2.x TypeFilter (only the incompatible 6.x is served); written from the app's calls.
package com.google.android.libraries.places.api.model;

public enum TypeFilter { ADDRESS }
