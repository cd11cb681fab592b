apiVersion: v1
kind: Secret
type: kubernetes.io/dockerconfigjson
metadata:
  name: %%NAME%%
  annotations:
    meta.hie.lightbeam.com/deployed-by-app: "%%DEPLOYED_BY_APP%%"
data:
  .dockerconfigjson: %%ENCODED_DOCKER_AUTH_INFO%%
