/*
 * Runs a self-reposting check on the main looper, tied to the view's life: onViewCreated starts it
 * and onDestroyView removes it. The outcome reaches MainActivity only through BuildInfo's
 * in-memory launch state, which onCreate resets first.
 */
package com.nc.nicoo.widget

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.naviemu.nicoo.R
import com.nc.nicoo.service.GameAssistMainService
import unnamed.BuildInfo
import unnamed.GameLauncher

/**
 * The full-screen "starting the game" dialog. On open it clears MainActivity's launch request, then
 * checks every 500 ms, for at most 30 s, whether the engine has the game: once it has, the game and
 * the in-game assistant are started; if the install failed or the time ran out, launchState 2 makes
 * MainActivity install again. Either way the dialog closes.
 */
class FullScreenDialog : DialogFragment() {
    private val gamePackage = "com.dts.freefireth"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts failed checks; 60 checks 500 ms apart give the 30-second limit.
     */
    private var checks = 0

    private val check = object : Runnable {
        override fun run() {
            val launcher = GameLauncher.getInstance()
            when {
                // Success needs either install state 1 or a launch intent found directly, so a
                // game installed earlier is started at once.
                BuildInfo.installState() == 1 || launcher.hasLaunchIntent(gamePackage, 0) -> {
                    launcher.startGame(requireContext(), gamePackage, 0)
                    requireContext().startService(
                        Intent(requireContext(), GameAssistMainService::class.java)
                            .putExtra(GameAssistMainService.packageNameKey, gamePackage)
                    )
                    dismissAllowingStateLoss()
                }
                // ++checks runs only when install state is not 2, because || short-circuits, and
                // the 60th failed check ends the wait. The else branch reposts this same Runnable,
                // so removeCallbacks can cancel it.
                BuildInfo.installState() == 2 || ++checks >= 60 -> {
                    BuildInfo.setLaunchState(2)
                    dismissAllowingStateLoss()
                }
                else -> handler.postDelayed(this, 500)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title and a full-screen theme. isCancelable false keeps back presses and outside taps
        // from closing the dialog before an outcome.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        isCancelable = false
        // Cleared before the first check is posted, so afterwards MainActivity can only see a
        // state 2 that a failed check set.
        BuildInfo.setLaunchState(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_full_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handler.post(check)
    }

    override fun onDestroyView() {
        // Drops a pending check so it cannot call requireContext after the view is gone.
        handler.removeCallbacks(check)
        super.onDestroyView()
    }
}
