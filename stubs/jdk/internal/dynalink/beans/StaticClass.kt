// Stand-in for JDK 8 Nashorn's StaticClass, gone from Java 17: a class as scripts see its statics.
package jdk.internal.dynalink.beans

class StaticClass private constructor(val representedClass: Class<*>) {
    companion object {
        @JvmStatic
        fun forClass(clazz: Class<*>) = StaticClass(clazz)
    }
}
