/*
 * Adds no fields to ResponeBase, so it reads only what that base declares.
 */
package com.sollario.parent.model;

public class UploadFileInfo extends ResponeBase {

}
