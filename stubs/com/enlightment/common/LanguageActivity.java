// Replacement for the maker's com.enlightment.common library, which no registry serves.
package com.enlightment.common;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens; nothing here picks a language, so it adds nothing. */
public class LanguageActivity extends AppCompatActivity {
}
