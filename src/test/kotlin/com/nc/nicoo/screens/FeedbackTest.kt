/*
 * Walks the feedback question screens. In VerifyQuestionActivity's two-level menu, each category
 * replaces the first list with its own. Its rows start either VerifySuccessActivity with a tips
 * key or FeedBackActivity with a tid. The tips keys are then passed straight to
 * VerifySuccessActivity to check each one's title, body text and which blocks it shows. A last
 * test checks that leaving an answer also finishes the question screen that opened it.
 */
package com.nc.nicoo.screens

import com.nc.nicoo.app
import android.content.Intent
import com.naviemu.nicoo.R
import com.nc.nicoo.follow
import com.nc.nicoo.launch
import com.nc.nicoo.setting.ui.FeedBackActivity
import com.nc.nicoo.setting.ui.VerifyQuestionActivity
import com.nc.nicoo.setting.ui.VerifySuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    /**
     * A fresh activity on each call, so each test starts on the first-level list.
     */
    private fun questions() = launch(VerifyQuestionActivity::class.java).get()

    @Test
    fun eachCategoryOpensItsListAndBackStepsBackThenCloses() {
        val q = questions()
        val lists = listOf(R.id.rl_verify_crash to R.id.ll_second_crash, R.id.rl_verify_login to R.id.ll_second_login,
            R.id.rl_verify_skin to R.id.ll_second_skin)
        // Even indices leave by the back key and odd ones by the on-screen back button; both must
        // return to the first list without finishing.
        for ((i, pair) in lists.withIndex()) {
            click(q, pair.first)
            assertTrue(!shown(q, R.id.ll_first) && shown(q, pair.second))
            assertEquals("Select your issue:", text(q, R.id.tips))
            if (i % 2 == 0) back(q) else click(q, R.id.ic_back)
            assertTrue(shown(q, R.id.ll_first) && !shown(q, pair.second))
            assertEquals("Question you may faced:", text(q, R.id.tips))
            assertFalse(q.isFinishing)
        }
        // Back on the first level finishes the activity.
        back(q)
        assertTrue(q.isFinishing)
    }

    @Test
    fun directAnswersOpenTheirTipsAndTheOthersTheFeedbackForm() {
        val q = questions()
        for ((row, tips) in mapOf(R.id.rl_verify_google_login to "google_login",
                R.id.rl_verify_team_invisible_skin to "team_invisible_skin", R.id.rl_verify_skin_wanted to "skin_wanted")) {
            click(q, row)
            // next() takes the intent off the queue, so each click's intent is read exactly once;
            // the !! fails the test if a row started nothing.
            val answer = next(q)!!
            assertEquals(VerifySuccessActivity::class.java.name, answer.component!!.className)
            assertEquals(tips, answer.getStringExtra("tips"))
        }
        val forms = listOf("else", "interface_crash", "float_crash", "round_crash", "login_crash", "black_screen_crash",
            "vk_crash", "fb_crash", "else_login", "invisible_skin")
        for (tid in forms) {
            // Each tid is also the suffix of its row's id, looked up on R.id by reflection; a name
            // with no such field throws NoSuchFieldException.
            click(q, R.id::class.java.getField("rl_verify_$tid").getInt(null))
            val form = next(q)!!
            assertEquals(FeedBackActivity::class.java.name, form.component!!.className)
            assertEquals(tid, form.getStringExtra("tid"))
        }
    }

    @Test
    fun eachTipsKeyShowsItsTitleAndText() {
        // Each key maps to its title and to the string resource for its body; several keys share a
        // body such as v_feed or clear_cache.
        val tips = mapOf("login_crash" to ("About Log In Crash" to R.string.login_crash), "fb_crash" to ("About Log In issue" to R.string.v_feed),
            "vk_crash" to ("About Log In issue" to R.string.v_feed), "else_login" to ("About Log In issue" to R.string.v_feed),
            "google_login" to ("Sorry" to R.string.google_login), "round_crash" to ("Tips of Crash During a New Round" to R.string.clear_cache),
            "interface_crash" to ("Tips of FreeFire Lobby Crash" to R.string.clear_cache),
            "float_crash" to ("Tips of Clicking N Button Crash" to R.string.clear_cache),
            "black_screen_crash" to ("Tips of Blackscreen" to R.string.clear_cache),
            "invisible_skin" to ("Tips of Skins invisible" to R.string.invisible_skin),
            "team_invisible_skin" to ("Sorry" to R.string.team_invisible_skin),
            "skin_wanted" to ("About Skin Wanted" to R.string.login_crash), "else" to ("Thank you" to R.string.login_crash))
        for ((key, shows) in tips) {
            val a = launch(VerifySuccessActivity::class.java, Intent(app, VerifySuccessActivity::class.java).putExtra("tips", key)).get()
            // The key is the assertion message, so a failure names the entry.
            assertEquals(key, shows.first, text(a, R.id.tx_tips))
            assertEquals(key, app.getString(shows.second), text(a, R.id.tx_success))
            // Every key except google_login and team_invisible_skin shows the submitted block.
            assertEquals(key, key != "google_login" && key != "team_invisible_skin", shown(a, R.id.ll_submit_success))
            // Only invisible_skin shows the extra image.
            assertEquals(key, key == "invisible_skin", shown(a, R.id.img_invisible_skin))
        }
    }

    @Test
    fun backFromTheAnswerClosesTheQuestionsToo() {
        // Runs twice on fresh activities: once with the back key, once with the on-screen back
        // button.
        for (byBackKey in listOf(true, false)) {
            val q = questions()
            click(q, R.id.rl_verify_skin)
            click(q, R.id.rl_verify_team_invisible_skin)
            val answer = follow(q, VerifySuccessActivity::class.java).get()
            if (byBackKey) back(answer) else click(answer, R.id.ic_back)
            assertTrue(answer.isFinishing)
            // Finishing the answer must finish q too, by either route.
            assertTrue(q.isFinishing)
        }
    }
}
