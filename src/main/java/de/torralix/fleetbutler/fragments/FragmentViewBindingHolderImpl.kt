/*
 * Holds a fragment's view binding until the fragment's view lifecycle is destroyed. initBinding
 * stores the binding, registers this object on the view lifecycle and then runs the callback.
 * onDestroy unregisters it and nulls both references, so binding reads null once the view is gone.
 */
package de.torralix.fleetbutler.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

class FragmentViewBindingHolderImpl<T : ViewBinding> : FragmentViewBindingHolder<T>, DefaultLifecycleObserver {
    override var binding: T? = null

    var lifecycle: Lifecycle? = null

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Removes the observer so this holder no longer receives events from that view lifecycle.
        lifecycle?.removeObserver(this)
        lifecycle = null
        binding = null
    }

    override fun initBinding(binding: T, fragment: Fragment, onBound: (T.() -> Unit)?): View {
        this.binding = binding
        this.lifecycle = fragment.viewLifecycleOwner.lifecycle.also {
            it.addObserver(this)
        }
        // The callback runs only after the binding and observer are set up.
        onBound?.invoke(binding)
        return binding.root
    }
}
