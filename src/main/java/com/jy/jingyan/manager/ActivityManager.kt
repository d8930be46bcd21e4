/*
 * Keeps one shared set of every activity that has been created and not yet destroyed. Lifecycle
 * callbacks registered on the application in init fill and empty it. The linked set keeps creation
 * order and ignores duplicates. getActivitySet hands out the live set itself, so readers see later
 * additions and removals.
 */
package com.jy.jingyan.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity 管理类：记录所有已创建、未销毁的 Activity
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activitySet: MutableSet<Activity> = LinkedHashSet()

    companion object {
        private val instance = ActivityManager()

        fun getInstance(): ActivityManager = instance
    }

    fun init(application: Application) {
        activitySet.clear()
        application.registerActivityLifecycleCallbacks(this)
    }

    fun getActivitySet(): Set<Activity> = activitySet

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activitySet.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activitySet.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
