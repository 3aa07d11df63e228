package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import de.torralix.fleetbutler.databinding.ActivityGenericInstructionsBinding;

/**
 * Modal screen of instructions: a header, a title, an introduction, the instructions and a
 * content frame that subclasses fill. The close and "alright" buttons leave the screen.
 */
public class GenericInstructionsActivity extends ModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityGenericInstructionsBinding binding = ActivityGenericInstructionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.close.setOnClickListener(v -> onSupportNavigateUp());
        binding.alright.setOnClickListener(v -> onSupportNavigateUp());
    }

    @Override
    void setScreenName() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }
}
