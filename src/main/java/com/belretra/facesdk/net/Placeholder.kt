/*
 * Declares an empty open class with no members that others can extend.
 */
package com.belretra.facesdk.net

open class Placeholder
