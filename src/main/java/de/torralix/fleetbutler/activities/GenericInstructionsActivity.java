/*
 * Fills the instruction screen from intent extras, and both of its buttons finish it through the
 * Up handler with a transition.
 */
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
        // the texts and header image its callers send (LicenseCheckHelper)
        binding.title.setText(getIntent().getStringExtra("ARGUMENT_TITLE"));
        binding.introduction.setText(getIntent().getStringExtra("ARGUMENT_INTRODUCTION"));
        binding.instructions.setText(getIntent().getStringExtra("ARGUMENT_INSTRUCTIONS"));
        // An absent extra yields 0, which is never a valid resource id, so the layout's own header
        // image is kept.
        int drawableId = getIntent().getIntExtra("ARGUMENT_DRAWABLE_ID", 0);
        if (drawableId != 0) binding.header.setImageResource(drawableId);
        binding.close.setOnClickListener(v -> onSupportNavigateUp());
        binding.alright.setOnClickListener(v -> onSupportNavigateUp());
    }

    /**
     * Left empty, so unlike GenericInfoModalActivity this screen tracks no analytics screen name.
     */
    @Override
    void setScreenName() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Both click listeners ignore the returned value and rely only on the finish with its
        // transition.
        overridePendingTransitionAndFinish();
        return false;
    }
}
