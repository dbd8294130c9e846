package unnamed

internal class KClassImpl(override val jClass: Class<*>, moduleName: String) : JClassContainer {

    /**
     * Equality and hash use jClass alone; moduleName is not stored.
     */
    override fun equals(other: Any?) =
        other is KClassImpl && jClass == other!!.jClass

    override fun hashCode() = jClass.hashCode()

    override fun toString() = "$jClass (Kotlin reflection is not available)"

}
