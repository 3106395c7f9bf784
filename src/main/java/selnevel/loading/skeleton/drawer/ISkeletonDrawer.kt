package selnevel.loading.skeleton.drawer

/**
 * A view that can show a loading skeleton in place of its content.
 */
interface ISkeletonDrawer {
    val skeletonDrawer: SkeletonViewDrawer

    fun isLoading(): Boolean

    fun startLoading()

    fun stopLoading()
}
