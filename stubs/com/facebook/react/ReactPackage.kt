/* Stand-in for React Native's ReactPackage: one autolinked package of native modules. */
package com.facebook.react

interface ReactPackage
