package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;

import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.zallevan.abubakar.diagnia.Main.UserHubActivity;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void signsInWithEmailAndPasswordAndOpensTheHub() throws Exception {
        UserHubActivity hub = signIn(SEED_EMAIL, SEED_PASSWORD);
        assertEquals("Hauwa", JsonManagement.getAttrFromJson(UserManagement.getUserObject(hub), "FirstName"));
        assertEquals(true, TokenManagement.isAccessTokenValid(hub));
    }
}
