package melrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalnelix.android.dance.R;

/**
 * View binding for R.layout.fragment_permissions (the dance camera's permission page): a FrameLayout root
 * holding the Button permission_button.
 */
public final class FragmentPermissionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button permissionButton;

  private FragmentPermissionsBinding(@NonNull FrameLayout rootView, @NonNull Button permissionButton) {
    this.rootView = rootView;
    this.permissionButton = permissionButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionsBinding bind(@NonNull View rootView) {
    Button permissionButton = rootView.findViewById(R.id.permission_button);
    if (permissionButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.permission_button)));
    }
    return new FragmentPermissionsBinding((FrameLayout) rootView, permissionButton);
  }
}
