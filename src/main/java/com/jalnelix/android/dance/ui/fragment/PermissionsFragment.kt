/*
 * Gates entry to the camera screen on runtime permissions. When the view is created it checks
 * every entry of CameraPermissions.permissions and either navigates straight to the camera
 * destination or launches the system request, whose result navigates only if all were granted and
 * otherwise shows a toast. The button opens this app's system settings page, and onResume rechecks
 * so permissions granted there lead to navigation on return. While permissions are missing, back
 * press finishes the activity instead of popping the back stack.
 */
package com.jalnelix.android.dance.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.jalnelix.android.dance.R
import melrelor.databinding.FragmentPermissionsBinding

class PermissionsFragment : Fragment() {

    // 权限检查
    companion object {

        /**
         * True only when every listed permission is granted; for an empty list `all` returns true.
         */
        fun hasRequiredPermissions(context: Context): Boolean {
            return CameraPermissions.permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    private var _binding: FragmentPermissionsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    // 权限请求结果处理
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // 检查所有必需权限是否已授予
        val allPermissionsGranted = CameraPermissions.permissions.all {
            // A permission absent from the result map yields null, which is not true, so it counts
            // as denied.
            permissions[it] == true
        }

        if (allPermissionsGranted) {
            // 权限已授予，导航到相机界面
            navigateToCamera()
        } else {
            // 权限被拒绝，显示提示信息
            Toast.makeText(
                context,
                "需要相机权限才能使用此功能",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 添加返回键回调
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Passing the fragment as owner ties this callback to the fragment's lifecycle, so
                // it stops intercepting back presses once the fragment is destroyed.
                override fun handleOnBackPressed() {
                    // 如果没有权限，直接退出 Activity
                    if (!hasRequiredPermissions(requireContext())) {
                        requireActivity().finish()
                        return
                    }
                    // 如果已有权限，执行默认的返回操作
                    isEnabled = false
                    // The callback is disabled first; otherwise re-dispatching would reach this
                    // same callback again and recurse instead of running the default back
                    // handling.
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPermissionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.permissionButton.setOnClickListener {
            openAppSettings()
        }

        // Runs on every view creation, so each time this view is rebuilt the permissions are
        // checked again.
        checkPermissionsAndProceed()
    }

    override fun onResume() {
        super.onResume()
        // 检查权限状态，如有权限则跳转
        if (hasRequiredPermissions(requireContext())) {
            // Covers the return from the settings screen: if the user granted the permissions
            // there, navigation happens as soon as the fragment resumes.
            navigateToCamera()
        }
    }

    private fun checkPermissionsAndProceed() {
        if (hasRequiredPermissions(requireContext())) {
            // 权限已获得，直接跳转到相机界面
            navigateToCamera()
        } else {
            // 请求权限
            permissionLauncher.launch(CameraPermissions.permissions)
        }
    }

    private fun openAppSettings() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // A URI of the form package:<packageName> makes the settings screen open this
                // app's detail page.
                data = Uri.fromParts("package", requireContext().packageName, null)
            }
            startActivity(intent)
        } catch (e: Exception) {
            // Reached when, for example, no activity can handle the settings intent.
            Toast.makeText(
                context,
                "无法打开设置页面，请手动前往设置开启权限",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun navigateToCamera() {
        // Resolves the NavController hosted by the activity's fragment_container view, not one
        // derived from this fragment's own view.
        requireActivity().findNavController(R.id.fragment_container)
            .navigate(R.id.action_permissions_to_camera)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
        // instance lives on.
        _binding = null
    }
}
