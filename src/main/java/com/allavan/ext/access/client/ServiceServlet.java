/*
 * Handles POSTs from ServiceClient: deserializes the body into an InvokeRequest, lets
 * ServiceClient.receive serve it in this application, and writes the returned InvokeResponse back
 * serialized.
 */
package com.allavan.ext.access.client;

import com.allavan.access.client.InvokeRequest;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server end of ServiceClient: reads a serialized request, answers with the serialized response.
 */
public class ServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		InvokeRequest request;
		try {
			request = (InvokeRequest) new ObjectInputStream(req.getInputStream()).readObject();
		} catch (ClassNotFoundException e) {
			// A request class missing on this side becomes a ServletException; failures inside the
			// call itself come back within the response.
			throw new ServletException(e);
		}
		resp.setContentType("application/x-java-serialized-object");
		ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
		out.writeObject(ServiceClient.receive(request));
		// Pushes the object stream's buffered bytes out; without it the client could read a
		// truncated response.
		out.flush();
	}
}
