package melrelor.startup

import com.fenvolin.qualator.buyer.application.fastapp.PrivacyInitTask

/**
 * The graph's first task: the privacy-consent gate of PrivacyInitTask, under the name "Privacy".
 */
class PrivacyTask : PrivacyInitTask()
