/*
 * Hosts a single ConstructorFragment and answers its IActiveConstructor calls with a constructor
 * id. The id starts as the intent's int extra "id", or 0 when that extra is absent, and
 * setActiveConstructor can change it.
 */
package ru.dalnedor.otf.legacy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.dalnedor.otf.legacy.fragment.ConstructorFragment;
import ru.dalnedor.otf.legacy.listener.IActiveConstructor;

/**
 * The items of the constructor given in the int extra "id".
 */
public class ConstructorActivity extends AppCompatActivity implements IActiveConstructor {
    private int constructorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        constructorId = getIntent().getIntExtra("id", 0);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, while the id is read from the intent again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ConstructorFragment()).commit();
        }
    }

    @Override
    public void setActiveConstructor(int id) {
        constructorId = id;
    }

    @Override
    public int getActiveConstructor() {
        return constructorId;
    }
}
